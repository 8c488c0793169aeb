package com.me.apm.dashboard.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** The dashboard error codes: details attached to one error stay with that error. */
class DashboardErrorCodeTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        assertEquals(Map.of("name", "a"), new DashboardException(DashboardErrorCode.DUPLICATE_DASHBOARD_NAME.setInfo("name", "a")).getErrorCode().getAdditionalInfo());
        assertEquals(Map.of("id", 2), new DashboardException(DashboardErrorCode.DUPLICATE_DASHBOARD_NAME.setInfo("id", 2)).getErrorCode().getAdditionalInfo());
    }
}
