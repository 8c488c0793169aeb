package com.adventnet.logsearch.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.junit.jupiter.api.Test;

/**
 * A syslog row that carries a priority (facility * 8 + severity) instead of a severity.
 */
class SearchDataTest
{
    @Test
    void namesTheSeverityOfAPriorityOfEightOrMore()
    {
        Map<String, String> row = new HashMap<>();
        row.put("PRI", "13");
        SearchData.formatSeverity(new Document(), row, new ArrayList<>());
        assertEquals("notice", row.get("PRI"));
    }
}
