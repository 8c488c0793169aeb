package com.me.apm.common.api.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** The API error codes: details attached to one error stay with that error. */
class APMAPIErrorCodesImplTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        assertEquals(Map.of("param", "a"), APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS.setInfo("param", "a").getAdditionalInfo());
        assertTrue(APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS.getAdditionalInfo().isEmpty());
        assertEquals(Map.of("id", 2), APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS.setInfo("id", 2).getAdditionalInfo());
    }
}
