/*
 * The four numeric kinds a field's stored values can be read as.
 */
package com.adventnet.logsearch.search;

public enum NumericFieldType
{
   LONG,
   INT,
   DOUBLE,
   FLOAT
}
