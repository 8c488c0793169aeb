package com.me.apm.domaindiscovery.server.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.apm.domaindiscovery.server.exception.APMDomainDiscoveryException;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The domain discovery error codes: context attached to one error stays with that error. */
class DomainDiscoveryErrorCodesImplTest
{
    @Test
    void contextOfOneErrorDoesNotShowInTheNext()
    {
        assertEquals(Map.of("monitorId", 1), new APMDomainDiscoveryException(DomainDiscoveryErrorCodesImpl.INVALID_MONITOR_ID.setInfo("monitorId", 1)).getErrorCode().getAdditionalInfo());
        assertTrue(new APMDomainDiscoveryException(DomainDiscoveryErrorCodesImpl.INVALID_MONITOR_ID).getErrorCode().getAdditionalInfo().isEmpty());
        assertEquals(Map.of("host", "b"), new APMDomainDiscoveryException(DomainDiscoveryErrorCodesImpl.INVALID_MONITOR_ID.setInfo("host", "b")).getErrorCode().getAdditionalInfo());
    }
}
