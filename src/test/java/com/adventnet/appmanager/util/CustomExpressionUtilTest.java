package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The anomaly expressions of CustomExpressionUtil: 0 is an alarm and -1 is clear.
 */
class CustomExpressionUtilTest
{
    @Test
    void evaluationsInARowOnOneThreadEachGiveTheirOwnResult()
    {
        assertEquals(0, CustomExpressionUtil.executeExpressionForBoolean(new String[] { "3>2" }, false));
        assertEquals(-1, CustomExpressionUtil.executeExpressionForBoolean(new String[] { "1>2" }, false));
        assertEquals(-1, CustomExpressionUtil.executeExpressionForBoolean(new String[] { "1+1" }, false));
    }

    @Test
    void eachResourceIsComparedWithTheMeanOfItsOwnHourlyAverages()
    {
        Map<String, List<String>> values = new HashMap<String, List<String>>();
        values.put("1_10", new ArrayList<String>(Arrays.asList("r1", "cpu", "10.0", "20.0", "30.0")));
        values.put("2_10", new ArrayList<String>(Arrays.asList("r2", "cpu", "90.0", "90.0")));
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("7D_MVA", values);
        Map data = CustomExpressionUtil.formExpression(options, "50>$7D_MVA", "1_upperAlert", false);
        assertEquals(Arrays.asList("r1", "cpu", "50>20.0", 0.0, "1_upperAlert"), data.get("1_10"));
        assertEquals(Arrays.asList("r2", "cpu", "50>90.0", -1.0, "0_clear"), data.get("2_10"));
    }
}
