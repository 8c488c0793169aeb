package com.me.apm.core.prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** The Prometheus error codes: details attached to one error stay with that error. */
class PrometheusErrorCodeTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        PrometheusException first = assertThrows(PrometheusException.class, () -> PrometheusMOStatus.getValue("first"));
        PrometheusException second = assertThrows(PrometheusException.class, () -> PrometheusMOStatus.getValue("second"));
        assertEquals(Map.of("methodName", "getValue(str)", "paramStr", "first"), first.getErrorCode().getAdditionalInfo());
        assertEquals(Map.of("methodName", "getValue(str)", "paramStr", "second"), second.getErrorCode().getAdditionalInfo());
    }
}
