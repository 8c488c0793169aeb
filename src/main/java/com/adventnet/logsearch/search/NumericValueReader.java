/*
 * Reads per-document numeric values from Lucene doc values as doubles. Call advanceExact for a
 * document and check that it returns true before calling getValue.
 */
package com.adventnet.logsearch.search;

import java.io.IOException;

import org.apache.lucene.index.NumericDocValues;

public class NumericValueReader {

    private final NumericDocValues values;
    private final NumericFieldType type;

    public NumericValueReader(NumericDocValues values, NumericFieldType type)
    {
        this.values = values;
        this.type = type;
    }

    public boolean advanceExact(int docId) throws IOException
    {
        return values.advanceExact(docId);
    }

    public double getValue() throws IOException {

        // LONG values are widened to double, so longs beyond 2^53 lose precision.
        if (type == NumericFieldType.LONG)
        {
            return values.longValue();
        }
        else
        {
            // Every other type, INT and FLOAT included, is read as the raw bits of a double.
            return Double.longBitsToDouble(values.longValue());
        }
    }
}
