/*
 * Holds a warning count and a fatal count for exception attributes, built either from the two
 * values directly or from a raw result row.
 */
package com.calvodex.apminsight.server.attributes;

import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.dao.JSONConverter;

public class ExceptionAttributeInfo extends JSONConverter {
    private long warningCount;
    private long fatalCount;
    public ExceptionAttributeInfo(long warningCount, long fatalCount){
        this.warningCount = warningCount;
        this.fatalCount = fatalCount;
    }

    /**
     * Reads index 0 as warnings and index 1 as fatals; an array shorter than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public ExceptionAttributeInfo(Object[] exceptionValues) {
        this(StringUtils.getAsLong(exceptionValues[0]),StringUtils.getAsLong(exceptionValues[1]));
    }

    public long getWarningCount(){
        return this.warningCount;
    }
    public long getFatalCount(){
        return this.fatalCount;
    }
}
