package com.me.apm.reporting.server.api.v3.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** The reports error codes: details attached to one error stay with that error. */
class ReportsErrorCodeTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        assertEquals(Map.of("reportId", "a"), ReportsErrorCode.REPORTS_INVALID_REPORTID_ERROR.setInfo("reportId", "a").getAdditionalInfo());
        assertTrue(ReportsErrorCode.REPORTS_INVALID_REPORTID_ERROR.getAdditionalInfo().isEmpty());
        assertEquals(Map.of("id", 2), ReportsErrorCode.REPORTS_INVALID_REPORTID_ERROR.setInfo("id", 2).getAdditionalInfo());
    }
}
