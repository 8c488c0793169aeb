package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generic map-based key for a DataMatrix data cell.
 *
 * <p>Stores axes as a {@code Map<String, Object>} so any combination of
 * dimensions can be used without a new field per axis.
 *
 * <p>Known axis names are available as constants
 * ({@link #AXIS_RESOURCE}, {@link #AXIS_ATTRIBUTE}, etc.)
 */
public class DataMatrixAxesKey {

    // ---- Known axis names ------------------------------------------------
    public static final String AXIS_RESOURCE  = "resourceId";
    public static final String AXIS_ATTRIBUTE = "attribute";
    public static final String AXIS_STAT      = "stat";
    public static final String AXIS_PERIOD    = "period";

    // ---- Backing store ---------------------------------------------------
    private final Map<String, Object> axes = new LinkedHashMap<>();

    // ---- Construction ----------------------------------------------------

    private DataMatrixAxesKey() {}

    /**
     * Creates an empty key builder.
     *
     * @return a new {@link DataMatrixAxesKey}
     */
    public static DataMatrixAxesKey newKey() { return new DataMatrixAxesKey(); }

    // ---- Fluent builder methods ------------------------------------------

    /**
     * @param id the resource Id
     * @return this key, for method chaining
     */
    public DataMatrixAxesKey withResourceId(long id)    { axes.put(AXIS_RESOURCE,  id); return this; }

    /**
     * @param attr the attribute Id
     * @return this key, for method chaining
     */
    public DataMatrixAxesKey withAttribute(String attr) { axes.put(AXIS_ATTRIBUTE, attr); return this; }

    /**
     * @param stat the AppManager statitics
     * @return this key, for method chaining
     */
    public DataMatrixAxesKey withStat(String stat)      { axes.put(AXIS_STAT,      stat); return this; }

    /**
     * @param period the previously defined period
     * @return this key, for method chaining
     */
    public DataMatrixAxesKey withPeriod(String period)  { axes.put(AXIS_PERIOD,    period); return this; }

    /**
     * Adds or overwrites any custom axis with name {@code axisName} and value {@code value}.
     * Usage: {@code key.with("severity", "CRITICAL").with("region", "us-east")}
     *
     * @param axisName name of the axis
     * @param value value of the axis
     * @return this key, for method chaining
     */
    public DataMatrixAxesKey with(String axisName, Object value) {
        // Any axis name is accepted, including the built-in ones, so a later with or withX call on
        // the same name overwrites the earlier value.
        axes.put(axisName, value);
        return this;
    }

    // ---- Accessors -------------------------------------------------------

    /**
     * @param axisName name of the axis
     * @return value of the axis
     */
    public Object get(String axisName)        { return axes.get(axisName); }

    /**
     * @return unmodifiable set of all axis names on this key.
     */
    public Set<String> axisNames()            { return Collections.unmodifiableSet(axes.keySet()); }

    // ---- Equality --------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        // Two keys are equal only when they hold the same axis names with equal values, so a key
        // with an extra custom axis does not match the plain four-axis key.
        if (this == o) return true;
        if (!(o instanceof DataMatrixAxesKey)) return false;
        DataMatrixAxesKey that = (DataMatrixAxesKey) o;
        return axes.equals(that.axes);
    }

    /**
     * The key is mutable: changing an axis after it is used in a map changes this hash and leaves
     * the entry unreachable, so finish building before storing.
     */
    @Override
    public int hashCode() { return axes.hashCode(); }

    @Override
    public String toString() { return "DataMatrixAxesKey" + axes; }
}
