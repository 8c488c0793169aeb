package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Constraint derived class holding a value of long type,
 * against which the indexed data is compared.
 */
public class LongConstraint extends Constraint {

    /**
    This variables hold the long value of this constraint;
    */
    private long longValue = 0;
    private static final Logger LOGGER = Logger.getLogger(LongConstraint.class.getName());
    /**
     * Constructor with the key(name) of the Constraint, long value of the indexfield,
     * the condition of the constraint and the list of columns within the indexed data.
     *
     * @param key - String
     * @param value - long the value of the indexed field.
     * @param condition- int -this variable indicates the condition under which 
     * this constraint should match.
     * @param colList- List of column within indexed data.
     */
    public LongConstraint(String key, long value, int condition, List colList) {
        this.key = key;
        this.longValue = value;
        this.condition = condition;
        this.columnList = colList;
    }

    /**
     * This method returns the long value of this constraint.
     *
     * @return Object
     */
    public Object getValue() {
        return new Long(this.longValue);
    }

    /**
     * This method compares this constraint with indexed data
     * and returns true if the comparison matches. 
     * The condition applied is taken from the condition member variable.
     *
     * @return boolean - true, if the value of the indexed
     *                    data column and this Constraint match, false otherwise.
     * @param  cols String[] -this parameter is array of the fields within indexed data.
     * @param logType - String. type of log, used to look up the column list.
     */
    public boolean match(String[] cols, String logType) {
        int index = -1;
         // The column list is looked up once by log type and then cached on this instance, so
         // later calls with a different logType reuse the first list.
         if(this.columnList == null){
            this.columnList = LogIndexingAPI.getInstance().getFieldNameMap().get(logType);
            if(this.columnList == null){
                return false;
            }
        }
        // The key's position in the column list selects which entry of cols is compared.
        index = this.columnList.indexOf(key);
        if(index < 0){
            LOGGER.log(Level.WARNING,"Indexed Column List - {0} - don't have the field - {1}",new Object[]{this.columnList ,key});
            return false;
        }
        if (index >= cols.length) {
            LOGGER.log(Level.WARNING, "Position of field - {0} is {1}, "
                    + "which exceeds the Indexed Data Column count - {2}", new Object[]{key, index, cols.length});
            return false;
        }
        String stringValue = cols[index];
        long value = 0;
        // A non-numeric or empty column value does not match, so false is returned.
        try {
            value = Long.parseLong(stringValue);
        } catch (NumberFormatException e) {
            return false;
        }
        // Condition 6 means the column value must be at most the constraint value; every other
        // condition is treated as at least, so both bounds include equality.
        if(this.condition == 6){
            return (value <= this.longValue);
        }
        return (value  >= this.longValue);
    }

    /** 
     * Implementation of abstract method of Constraint.
     * Parses the given string and sets it as the value of this constraint. 
     * You can retrieve this value by calling the getValue() of this class. 
     *
     * @param  value - String-the value of this constraint.
     */
    public void setValue( String value) {
        // Throws NumberFormatException on text that is not a decimal long, leaving the previous
        // value in place.
        this.longValue = Long.parseLong(value);
    }
}
