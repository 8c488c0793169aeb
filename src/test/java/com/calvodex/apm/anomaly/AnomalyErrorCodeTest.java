package com.calvodex.apm.anomaly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** The anomaly error codes: details attached to one error stay with that error. */
class AnomalyErrorCodeTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        new AnomalyRuntimeException(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS.setInfo("RESOURCEID", 1L));
        AnomalyRuntimeException next = new AnomalyRuntimeException(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS.setInfo("ATTRIBUTEID", 2L));
        assertSame(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS, next.getErrorCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        next.printStackTrace(new PrintStream(out, true));
        assertEquals("Exception occurred with error code :MODEL_DOES_NOT_EXISTS with details :\tATTRIBUTEID=2", out.toString().lines().findFirst().get());
    }
}
