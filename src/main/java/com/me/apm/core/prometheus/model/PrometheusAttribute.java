package com.me.apm.core.prometheus.model;

/**
 * Tells how one metric is read from a JSON response and turned into a display value; the flags
 * choose which conversions apply.
 */
public class PrometheusAttribute {

    /* Monitor type - Apache */
    private String monitorType = null;

    /**
     * Column that identifies a row when a response holds several entries.
     */
    private String primaryColumn = null;

    /* Attribute name like percentQoVUtilization, adaptersTotalStatus */
    private String attributeName = null;

    /* Source in the response json. Source for metric e.g. percentQoVUtilization - $.percentQoVUtilization */
    private String source = null;

    /* To rename the metric name or find. */
    private String mappingName = null;

    /* Condition Colum including name and value */
    private String conditionName = null;

    /**
     * Used together with conditionName, and only when isConditionCheckNeed is true.
     */
    private String conditionValue = null;

    /**
     * Shown when no value can be resolved for the attribute.
     */
    private String defaultValue = "N.D";

    /* Combine values like adaptersTotalPending application/adaptersTotalProcessed applications/modified timestamp/schedule number*/
    private String combineMappingName = null;

    /**
     * Operator that joins the values named in combineMappingName; it matters only when
     * isCombineMappingExist is true.
     */
    private String combineOperator = null;

    /**
     * The flags are Boolean objects, so a setter can store null, and unboxing a null flag throws
     * NullPointerException.
     */
    private Boolean isConditionCheckNeed = false;

    private Boolean isCombineMappingExist = false;

    private Boolean isDateConversionNeeded = false;          /* Modified Time 1617379226 */

    private Boolean isBytesUnitConversionNeeded = false;     /* Memory 451912 */

    /**
     * How many unit steps to scale a byte value; it is read only when isBytesUnitConversionNeeded
     * is true.
     */
    private Integer bytesUnitConversionLevel = 0;            /* Defaults to zero */

    private Boolean isUptimeConversionNeeded = false;        /* Started Time 145919 */

    private Boolean isDaysConversionNeeded = false;

    private Boolean isMultipleValues = false;

    private Boolean isReplaceValuesNeeded = false;

    private String replaceValueMappingName = null;             /* Display Name 'Display Name = Status, Value = 10, Display Value = Online' */

    /**
     * @return the monitorType
     */
    public String getMonitorType() {
        return monitorType;
    }

    /**
     * @param monitorType the monitorType to set
     */
    public void setMonitorType(String monitorType) {
        this.monitorType = monitorType;
    }

    /**
     * @return the primaryColumn
     */
    public String getPrimaryColumn() {
        return primaryColumn;
    }

    /**
     * @param primaryColumn the primaryColumn to set
     */
    public void setPrimaryColumn(String primaryColumn) {
        this.primaryColumn = primaryColumn;
    }

    /**
     * @return the attributeName
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * @param attributeName the attributeName to set
     */
    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the mappingName
     */
    public String getMappingName() {
        return mappingName;
    }

    /**
     * @param mappingName the mappingName to set
     */
    public void setMappingName(String mappingName) {
        this.mappingName = mappingName;
    }

    /**
     * @return the conditionName
     */
    public String getConditionName() {
        return conditionName;
    }

    /**
     * @param conditionName the conditionName to set
     */
    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    /**
     * @return the conditionValue
     */
    public String getConditionValue() {
        return conditionValue;
    }

    /**
     * @param conditionValue the conditionValue to set
     */
    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    /**
     * @return the defaultValue
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * @param defaultValue the defaultValue to set
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The Boolean return type with an "is" prefix is not a standard bean getter, so bean tools may
     * not find these flags the way they find get-style getters.
     */
    public Boolean isDateConversionNeeded() {
        return isDateConversionNeeded;
    }

    public void setIsDateConversionNeeded(Boolean isDateConversionNeeded) {
        this.isDateConversionNeeded = isDateConversionNeeded;
    }

    public Boolean isBytesUnitConversionNeeded() {
        return isBytesUnitConversionNeeded;
    }

    public void setIsBytesUnitConversionNeeded(Boolean isBytesUnitConversionNeeded) {
        this.isBytesUnitConversionNeeded = isBytesUnitConversionNeeded;
    }

    public Integer getBytesUnitConversionLevel() {
        return bytesUnitConversionLevel;
    }

    public void setBytesUnitConversionLevel(Integer bytesUnitConversionLevel) {
        this.bytesUnitConversionLevel = bytesUnitConversionLevel;
    }

    public String getCombineMappingName() {
        return combineMappingName;
    }

    /**
     * The parameter spelling differs from the field name, but the value is stored in
     * combineMappingName all the same.
     */
    public void setCombineMappingName(String combainMappingName) {
        this.combineMappingName = combainMappingName;
    }

    public String getCombineOperator() {
        return combineOperator;
    }

    public void setCombineOperator(String combainOperator) {
        this.combineOperator = combainOperator;
    }

    /**
     * @return the isConditionCheckNeed
     */
    public Boolean isConditionCheckNeed() {
        return isConditionCheckNeed;
    }

    /**
     * @param isConditionCheckNeed the isConditionCheckNeed to set
     */
    public void setIsConditionCheckNeed(Boolean isConditionCheckNeed) {
        this.isConditionCheckNeed = isConditionCheckNeed;
    }

    public Boolean isCombineMappingExist() {
        return isCombineMappingExist;
    }

    public void setIsCombineMappingExist(Boolean isCombineMappingExist) {
        this.isCombineMappingExist = isCombineMappingExist;
    }

    public Boolean isUptimeConversionNeeded() {
        return isUptimeConversionNeeded;
    }

    public void setIsUptimeConversionNeeded(Boolean isUptimeConversionNeeded) {
        this.isUptimeConversionNeeded = isUptimeConversionNeeded;
    }

    public Boolean isDaysConversionNeeded() {
        return isDaysConversionNeeded;
    }

    public void setIsDaysConversionNeeded(Boolean isDaysConversionNeeded) {
        this.isDaysConversionNeeded = isDaysConversionNeeded;
    }

    public Boolean isMultipleValues() {
        return isMultipleValues;
    }

    public void setIsMultipleValues(Boolean isMultipleValues) {
        this.isMultipleValues = isMultipleValues;
    }

    public Boolean isReplaceValuesNeeded() {
        return isReplaceValuesNeeded;
    }

    public void setIsReplaceValuesNeeded(Boolean isReplaceValuesNeeded) {
        this.isReplaceValuesNeeded = isReplaceValuesNeeded;
    }

    public String getReplaceValueMappingName() {
        return replaceValueMappingName;
    }

    public void setReplaceValueMappingName(String replaceValueMappingName) {
        this.replaceValueMappingName = replaceValueMappingName;
    }
}
