package com.me.apm.core.actions.traps.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.apm.core.actions.traps.TrapException;
import com.me.apm.core.actions.traps.TrapHelper;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The trap error codes: details attached to one error stay with that error. */
class TrapErrorCodeTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        TrapException first = assertThrows(TrapException.class, () -> TrapHelper.getTrapActionTableName("v4"));
        TrapException second = assertThrows(TrapException.class, () -> TrapHelper.getConfigKeyForGlobalTrapActionStatus("v5"));
        assertEquals(Map.of("version", "v4"), first.getErrorCode().getAdditionalInfo());
        assertEquals(Map.of("version", "v5"), second.getErrorCode().getAdditionalInfo());
    }
}
