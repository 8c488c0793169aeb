package com.calvodex.opmanager.server.advancedreports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ReportConfigCleanerTest
{
    @Test
    void removingTheMiddleFilterKeepsTheOperatorBetweenTheOthers()
    {
        String config = "{\"filterCount\":3,\"filtersPattern\":\"1 AND 2 AND 3\",\"filters\":{\"inventory\":["
                + "{\"filterId\":1,\"columnName\":\"a\"},{\"filterId\":2,\"columnName\":\"b\"},{\"filterId\":3,\"columnName\":\"c\"}]}}";
        JSONObject cleaned = new JSONObject(ReportConfigCleaner.removeFilterByColumnName(config, "b"));
        assertEquals(2, cleaned.getInt("filterCount"));
        assertEquals("(1AND2)", cleaned.getString("filtersPattern"));
    }
}
