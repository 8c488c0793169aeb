package com.me.apm.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** The action error codes: details attached to one error stay with that error. */
class ActionsErrorCodesImplTest
{
    @Test
    void detailsOfOneErrorDoNotShowInTheNext()
    {
        assertEquals(Map.of("Action ID:", 1), new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", 1)).getErrorCode().getAdditionalInfo());
        assertEquals(Map.of("BHConfig:", "b"), new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("BHConfig:", "b")).getErrorCode().getAdditionalInfo());
    }
}
