package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The SQL condition a filter of the stores' queries gives for a numeric column (RelationalUtil.getCriterion). */
class RelationalCriterionTest
{
    @Test
    void aRangeInTheDocumentedFormGivesABetweenCondition()
    {
        assertEquals("( SEVERITY BETWEEN 1 AND 3 )", RelationalUtil.getCriterion("SEVERITY", "<between 1 and 3>", true).trim());
    }
}
