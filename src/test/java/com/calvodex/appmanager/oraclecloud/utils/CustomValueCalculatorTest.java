package com.calvodex.appmanager.oraclecloud.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class CustomValueCalculatorTest
{
    @Test
    void numberKeepsItsFractionAndSign()
    {
        assertEquals("-12.5", new CustomValueCalculator("Latency", "-12.5 ms", "OracleCloudVirtualCircuit", 1, new Properties(), new HashMap<>()).extractNumericValue());
    }
}
