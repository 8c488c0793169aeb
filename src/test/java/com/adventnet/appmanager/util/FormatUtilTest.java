package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Runtimes as PostgreSQL writes the intervals of its long-running queries, turned into minutes.
 */
class FormatUtilTest
{
    @Test
    void durationsWithAndWithoutFractionalSecondsGiveTheirMinutes()
    {
        assertEquals(15, FormatUtil.convertDurationIntoMinutes("00:15:23.204611"));
        assertEquals(15, FormatUtil.convertDurationIntoMinutes("00:15:23"));
        assertEquals(123, FormatUtil.convertDurationIntoMinutes("02:03:04"));
    }
}
