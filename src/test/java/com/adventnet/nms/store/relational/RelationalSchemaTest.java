package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The stores bind each column of a table, as the home's conf/DatabaseSchema.conf names it, to the
 * object's property of that name (RelationalObject.setValuesForInsert), and parses the value of a
 * numeric column as a number: a column with no property gives no value, which a numeric column refuses.
 */
class RelationalSchemaTest
{
    @Test
    void eachNumericColumnOfThePollAndTopologyTablesIsANumericPropertyOfItsObject()
    {
        RelationalUtil.init(null);
        PolledData pd = new PolledData();
        pd.setName("ifInOctets");
        pd.setAgent("host1");
        pd.setOid("1.3.6.1.2.1.2.2.1.10");
        assertNumericColumnsHoldNumbers("PolledData", pd.getProperties());
        ManagedObject mo = new ManagedObject();
        mo.setName("host1");
        assertNumericColumnsHoldNumbers("ManagedObject", mo.getProperties());
    }

    private static void assertNumericColumnsHoldNumbers(String table, Properties p)
    {
        Vector columns = RelationalUtil.getNumericColumnsOfTable(table);
        // A table with no numeric columns would pass the loop with nothing checked, so an empty
        // list fails.
        assertFalse(columns.isEmpty(), table);
        for (Object column : columns)
        {
            // Each column is turned back into its property name before the lookup. A missing
            // property gives null, and Long.parseLong refuses null as it refuses any text that is
            // not a number.
            String value = p.getProperty(RelationalUtil.getAntiAlias((String) column));
            assertDoesNotThrow(() -> Long.parseLong(value), table + "." + column);
        }
    }
}
