package com.me.apm.integrations.lama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** The LAMA error codes: details attached to one error stay with that error. */
class LamaErrorCodeTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        assertEquals(Map.of("email", "a"), LamaErrorCode.LAMA_INVALID_EMAIL.setInfo("email", "a").getAdditionalInfo());
        assertTrue(LamaErrorCode.LAMA_INVALID_EMAIL.getAdditionalInfo().isEmpty());
        assertEquals(Map.of("id", 2), LamaErrorCode.LAMA_INVALID_EMAIL.setInfo("id", 2).getAdditionalInfo());
    }
}
